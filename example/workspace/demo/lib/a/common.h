#define COMMON_A 1
