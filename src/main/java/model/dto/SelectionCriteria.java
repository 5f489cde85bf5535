/*
 * Holds shared key strings for passing selections between screens, each prefixed with the class's
 * simple name.
 */
package model.dto;

/**
 * Class to aid in defining constants for selection criteria
 */
public class SelectionCriteria {
    public static final String TAG = SelectionCriteria.class.getSimpleName();

    /**
     * With TAG as "SelectionCriteria", this key is "SelectionCriteria.itemPosition".
     */
    public static final String ITEM_POSITION_KEY = TAG + ".itemPosition";
    public static final String ITEM_TYPE_KEY = TAG + ".itemType";
    public static final String ITEM_ID_KEY = TAG + ".itemId";
    public static final String ITEM_ID_LIST_KEY = TAG + ".itemIds";
    public static final String SELECTED_OPTION_KEY = TAG + ".selectedOption";
}
