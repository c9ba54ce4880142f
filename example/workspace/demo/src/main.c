#include <stdio.h>
#include "app.h"
#include "config/config.h"
#include "common.h"
#include "common_api.h"
#include "shared.h"
#include "vendor.h"
#include "local.h"
#include "missing.h"

/* #include "commented_out.h" */

int main(void)
{
    printf("%s\n", APP_NAME);
    return 0;
}
