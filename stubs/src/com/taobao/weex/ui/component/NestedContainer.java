// Stand-in for the Weex SDK (not served here): a component that holds a nested page instance.
package com.taobao.weex.ui.component;

public interface NestedContainer {
}
