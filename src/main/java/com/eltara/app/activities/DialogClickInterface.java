package com.eltara.app.activities;

import android.content.DialogInterface;

/**
 * Interface used to process the result returned by the DialogFragment type used in the application.
 *
 */
public interface DialogClickInterface
{
    /**
     * Click handler for the negative button.
     * @param dialog The dialog used to process the result.
     * @param result The result of the user interaction.
     */
    void onClickNegativeButton(DialogInterface dialog, int result);

    /**
     * Click handler for the positive button.
     * @param dialog The dialog used to process the result.
     * @param result The result of the user interaction.
     */
    void onClickPositiveButton(DialogInterface dialog, int result);
}
