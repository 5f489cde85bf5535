/*
 * Lookup contract mapping integer ids to button controllers, their buttons, managed states and
 * state lists.
 */
package com.brightcove.player.mediacontroller.buttons;

import android.widget.Button;

import java.util.List;

public interface ButtonControllerRegistry {

    public Button getButton(int id);

    public int getManagedState(int id);

    public void register(ButtonController controller);

    public List<ButtonState> getStateList(int id);

    public int getId(Button button);
}
