// Stand-in for the Facebook SDK's callback manager (the SDK's CallbackManager, created by
// CallbackManager.Factory.create()): it takes activity results; nothing registers callbacks here,
// so none is handled.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
