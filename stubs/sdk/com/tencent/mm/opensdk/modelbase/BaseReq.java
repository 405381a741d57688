// Stand-in for WeChat OpenSDK's request base class (com.tencent.mm.opensdk.modelbase).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
