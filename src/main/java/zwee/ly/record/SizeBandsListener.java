/*
 * Callback that SizeBandsDialogAdapter calls with the model of the tapped row.
 */
package zwee.ly.record;

public interface SizeBandsListener {
    void onClick(SizeBandsModel model);
}
