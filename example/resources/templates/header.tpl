#ifndef @NAME@_H
#define @NAME@_H

void @name@_run(void);

#endif
