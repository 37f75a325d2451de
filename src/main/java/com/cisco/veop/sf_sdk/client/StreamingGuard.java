/*
 * Guard whose acquire and release reach the base only while ClientFlags.guardBypass is false. The
 * flag is read on every call.
 */
package com.cisco.veop.sf_sdk.client;

import com.cisco.veop.client.ClientFlags;
import com.cisco.veop.sf_sdk.log.GuardBase;

public class StreamingGuard extends GuardBase {

  @Override
  protected void acquire() {
    if (!ClientFlags.guardBypass)
      super.acquire();
  }

  @Override
  protected void release() {
    if (!ClientFlags.guardBypass)
      super.release();
  }
}
