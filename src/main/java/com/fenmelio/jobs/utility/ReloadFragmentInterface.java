/*
 * Callback that hands an implementer an int position through onFinishEditDialog.
 */
package com.fenmelio.jobs.utility;

public interface ReloadFragmentInterface {
    void onFinishEditDialog(int position);
}
