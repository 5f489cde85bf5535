/*
 * Item kinds. enumByName matches singular or plural artist or speaker, or "event", ignoring case,
 * and returns null otherwise.
 */
package ui.enums;

public enum ItemType {
    ARTISTS,
    SPEAKERS,
    EVENT   ;

    public static Enum enumByName(String name) {
        if (name.equalsIgnoreCase("artist") || name.equalsIgnoreCase("artists")) {
            return ARTISTS;
        } else if (name.equalsIgnoreCase("speaker") || name.equalsIgnoreCase("speakers")) {
            return SPEAKERS;
        } else if (name.equalsIgnoreCase("event")){
            return EVENT;
        } else {
            return null;
        }
    }
}
