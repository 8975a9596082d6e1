package unnamed;

import java.util.ArrayList;

/**
 * Keeps the popups shown over the map view so that they can be closed together. Unless multiple
 * popups are allowed, a new popup closes the ones already shown.
 */
public class PopupController {
    public final boolean allowMultiple;
    public final ArrayList<BasePopup> popups = new ArrayList<>();

    public PopupController(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public void addPopup(BasePopup popup) {
        if (!allowMultiple) {
            dismiss();
        }
        popups.add(popup);
    }

    public void removePopup(BasePopup popup) {
        popups.remove(popup);
    }

    /**
     * Each popup's dismiss calls removePopup, so a copy of the list is walked.
     */
    public void dismiss() {
        for (BasePopup popup : new ArrayList<>(popups)) {
            popup.dismiss();
        }
    }

    public void release() {
        dismiss();
        popups.clear();
    }
}
