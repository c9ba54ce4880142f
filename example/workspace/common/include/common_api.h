int common_api(void);
