package com.obrato.base;

import android.app.Activity;
import android.os.Bundle;

import org.simple.eventbus.EventBus;

/**
 * Registers the activity on the event bus while it exists, so its @Subscriber methods get events.
 */
public class BaseActivity extends Activity {
    protected EventBus bus = EventBus.getDefault();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered inside super.onCreate, so a subclass's subscribers are live before the rest
        // of its onCreate runs.
        bus.register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregister before super.onDestroy. A subclass that overrides onDestroy without calling
        // super stays registered on the bus.
        bus.unregister(this);
        super.onDestroy();
    }
}
