/*
 * Registry backed by a SparseArray keyed by each controller's id. Lookups for an unregistered id
 * return null, or -1 for the managed state.
 */
package com.brightcove.player.mediacontroller.buttons;

import android.util.SparseArray;
import android.widget.Button;

import java.util.List;

public class DefaultControllerRegistry implements ButtonControllerRegistry {

    private static final String TAG = DefaultControllerRegistry.class.getSimpleName();

    private final SparseArray<ButtonController> controllers = new SparseArray<>();

    @Override
    public Button getButton(int id) {
        return controllers.get(id) != null ? controllers.get(id).getButton() : null;
    }

    @Override
    public int getManagedState(int id) {
        return controllers.get(id) != null ? controllers.get(id).getManagedState() : -1;
    }

    @Override
    public void register(ButtonController controller) {
        // SparseArray.append adds at the end when the id is larger than every key so far and
        // otherwise inserts in key order; registering an existing id replaces its controller.
        controllers.append(controller.getId(), controller);
    }

    @Override
    public int getId(Button button) {
        // Linear scan comparing buttons by reference; stays -1 when no registered controller owns
        // this button.
        int result = -1;

        for (int index = 0; index < controllers.size(); index++) {
            int key = controllers.keyAt(index);

            ButtonController controller = controllers.get(key);
            if (controller.getButton() == button) {
                result = key;
                break;
            }
        }

        return result;
    }

    @Override
    public List<ButtonState> getStateList(int id) {
        return controllers.get(id) != null ? controllers.get(id).getStateList() : null;
    }
}
