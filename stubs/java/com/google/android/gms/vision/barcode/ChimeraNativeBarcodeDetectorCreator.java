// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.vision.barcode;

import com.google.android.gms.b.am;
import com.google.android.gms.b.ap;
import com.google.android.gms.b.aq;

/**
 * Stand-in for the Play Services vision module class of this name, which DynamiteModule
 * instantiates for ao: creates the native barcode detector for the formats in the options (am.b).
 */
public class ChimeraNativeBarcodeDetectorCreator extends aq.a_2 {

    @Override
    public ap a(com.google.android.gms.a.a_2 context, am options) {
        return new NativeBarcodeDetector(options.b);
    }
}
