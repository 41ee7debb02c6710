/*
 * Four named product states, with no behaviour attached here.
 */
package com.mathworks.install;

enum ProductState
{
    ARCH_ONLY,
    COMMON_ONLY,
    READY_TO_INSTALL,
    NOTHING
}
