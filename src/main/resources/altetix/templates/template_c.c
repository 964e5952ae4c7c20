/* ${moduleName}: comparator initialization, generated from the module's settings */
#include "${moduleName?lower_case}.h"

<#list model.initializers as initializer>
<#if initializer.comment?has_content>
/* ${initializer.comment} */
</#if>
void ${moduleName}_${initializer.name}(void)
{
<#list initializer.registers as register>
    ${register.name} = ${register.hexValue};
</#list>
}

</#list>
<#if model.useInterrupt>
void ${moduleName}_ISR(void)
{
    IFS1bits.CMIF = 0;
}
</#if>
