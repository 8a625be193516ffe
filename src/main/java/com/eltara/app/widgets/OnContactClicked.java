/*
 * Callback that receives the user object bound to a tapped contact row.
 */
package com.eltara.app.widgets;

import com.eltara.app.data.EltaRaUser;

public interface OnContactClicked {
    void onContactClicked(EltaRaUser contact);
}
