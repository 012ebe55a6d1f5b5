<new_file "@name@.c">
/* @name@: generated */
#include "@name@.h"
$includes
int main(void)
{
$if enabled
	puts("@name@ is enabled");
$else
	puts("@name@ is disabled");
$endif
$foreach items
	puts("@item@");
$endforeach
	return 0;
}
</new_file>
<expand_file "header.tpl" "include/@name@.h">
