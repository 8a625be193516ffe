/*
 * Subclasses FileProvider unchanged, giving the app its own provider class.
 */
package com.eltara.app.data;

import androidx.core.content.FileProvider;

public class GTAFileProvider extends FileProvider {

    public GTAFileProvider() {

        super();

    }
    
}
