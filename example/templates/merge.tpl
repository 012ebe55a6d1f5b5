<merge_file "@name@.c">
<@includes>
#include <stdio.h>
</@includes>
</merge_file>
