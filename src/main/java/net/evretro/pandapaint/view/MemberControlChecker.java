/*
 * One-method callback that reports whether a given member is in the implementer's control.
 */
package net.evretro.pandapaint.view;

import net.evretro.pandapaint.paint.model.WebSocketDataEntity;

public interface MemberControlChecker {
    boolean isInMyControl(WebSocketDataEntity.Member member);
}
