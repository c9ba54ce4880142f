#define UTIL_VALUE 1
