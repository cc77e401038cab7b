/*
 * Base for the screen tests: launch builds and fully starts the activity through Robolectric, and
 * the helpers find views, read text, poll conditions, and reach the activity's private fields and
 * methods by reflection. waitFor alternates idling the main looper with a real sleep until its
 * condition holds, failing after 60 seconds. stopGame runs after each test, and relaunching tests
 * also call it themselves, because controller and activity hold only the latest launch.
 */
package com.fenleza.ui.personal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.enjoyhappy.landlordlite.R;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the game screen as the manifest starts it. The game's timers run on background threads, so
 * waits idle the main looper in real time until what they wait for shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<PersonnalDoudizhuActivity> controller;
    protected PersonnalDoudizhuActivity activity;

    protected PersonnalDoudizhuActivity launch() {
        // setup takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(PersonnalDoudizhuActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    protected void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // idleFor advances the paused looper's clock by 50 ms and runs the messages now due;
            // the sleep gives the background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // The cast is unchecked: a wrong view type fails where the caller assigns the result, and
        // an unknown id gives null.
        return (T) activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected int handSize() {
        return ((ViewGroup) view(R.id.play_cards)).getChildCount();
    }

    protected void waitForDeal() {
        launch();
        // The hand reaches 17 cards once the deal is done.
        waitFor("the deal", () -> handSize() == 17);
    }

    @SuppressWarnings("unchecked")
    protected <T> T get(String name) {
        try {
            // getDeclaredField finds only fields declared on the activity class itself. Static
            // fields work too, since the instance passed is then ignored.
            Field field = PersonnalDoudizhuActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected void set(String name, Object value) {
        try {
            Field field = PersonnalDoudizhuActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            // Field.set unboxes wrapper values, so set("adCount", 2) fills an int field.
            field.set(activity, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected Object call(String name, Object... args) {
        for (Method method : PersonnalDoudizhuActivity.class.getDeclaredMethods()) {
            // Methods match by name and argument count only; the argument types are not checked.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    // An exception thrown inside the method arrives wrapped as
                    // InvocationTargetException and so surfaces as an AssertionError.
                    return method.invoke(activity, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    // The game's background timers outlive a test; its messages go nowhere from here on.
    @After
    public void stopGame() {
        // Null when a test never launched.
        if (activity != null) {
            activity.cancelCountdown();
            set("uiHandler", new Handler(Looper.getMainLooper()));
            controller.pause().stop();
        }
    }
}
