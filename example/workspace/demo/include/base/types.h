typedef int app_int;
