#include "types.h"
#define APP_NAME "demo"
