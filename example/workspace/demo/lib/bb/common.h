#define COMMON_B 1
