/*
 * Checks TaskImpl's completion rules from outside, through its set and try-set calls only, with
 * each case on a fresh task so it starts open.
 */
package com.google.android.gms.tasks;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TaskImplTest {

    // A task completes once: a second set throws, a try-set answers false.
    @Test
    public void completesOnlyOnce() {
        TaskImpl<String> task = new TaskImpl<>();
        task.setResult("first");
        try {
            task.setResult("second");
            fail("second setResult must throw");
        } catch (IllegalStateException expected) {
        }
        try {
            task.setException(new Exception("late"));
            fail("setException after a result must throw");
        } catch (IllegalStateException expected) {
        }
        assertFalse(task.trySetResult("again"));
        assertFalse(task.trySetException(new Exception("again")));

        // A task that is failed first also stays settled, so the rule holds whichever way the task
        // completes.
        TaskImpl<String> failed = new TaskImpl<>();
        assertTrue(failed.trySetException(new Exception("boom")));
        assertFalse(failed.trySetResult("late"));
    }

    // An exception must not be null, even on an open task.
    @Test(expected = NullPointerException.class)
    public void nullExceptionIsRefused() {
        // The try-variant throws here instead of answering false, even though the task is still
        // open.
        new TaskImpl<String>().trySetException(null);
    }
}
