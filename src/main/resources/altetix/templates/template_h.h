/* ${moduleName}: comparator initialization, generated from the module's settings */
#ifndef ${moduleName}_H
#define ${moduleName}_H

#include <xc.h>

<#list model.initializers as initializer>
void ${moduleName}_${initializer.name}(void);
</#list>
<#if model.useInterrupt>
void ${moduleName}_ISR(void);
</#if>

#endif
