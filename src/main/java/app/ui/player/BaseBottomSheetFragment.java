/*
 * Base for bottom sheets: after attaching, it holds the application context and a listener slot
 * for its dismissal.
 */
package app.ui.player;

import android.content.Context;
import android.content.DialogInterface;

import com.appyet.context.ApplicationContext;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A bottom sheet that knows the application and whom to tell when it is dismissed.
 */
public class BaseBottomSheetFragment extends BottomSheetDialogFragment {
    public ApplicationContext appContext;
    public DialogInterface.OnDismissListener dismissListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting assumes the app's Application class is ApplicationContext; appContext is null
        // until onAttach has run.
        appContext = (ApplicationContext) context.getApplicationContext();
    }
}
