// Stands in for com.huawei.hms.feature.dynamic.IObjectWrapper of the vendor ML SDK the kit was written against (not served here): a binder carrying an object, such as a Context, to a module.
package com.huawei.hms.feature.dynamic;

import android.os.IInterface;

/**
 * Made by ObjectWrapper.wrap and read back by ObjectWrapper.unwrap.
 */
public interface IObjectWrapper extends IInterface {
}
