/*
 * Runnable that records a font's in-flight Retrofit call in the shared AppState.pendingRequests
 * map under the font's id, the same key the completion runnable later removes.
 */
package net.evretro.pandapaint.activities;

import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.FontsResult;

import retrofit2.Call;

class FontCallRegistrar implements Runnable {
  final PaintActivity activity;

  final FontsResult.FontResult fontResult;

  final Call call;

  FontCallRegistrar(PaintActivity activity, FontsResult.FontResult fontResult, Call call) {
    this.activity = activity;
    this.fontResult = fontResult;
    this.call = call;
  }

  @Override
  public void run() {
    AppState.pendingRequests.put(this.fontResult.getId(), this.call);
  }
}
