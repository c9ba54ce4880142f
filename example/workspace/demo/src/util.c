#include "app.h"
#include "util.h"

int util(void)
{
    return UTIL_VALUE;
}
