package com.talvatia.apm.skin.diagnosis;

/**
 * Told by a diagnosis task when it starts, when its result values are ready, and when it ends
 * without them.
 */
public interface OnDiagnosisListener {
    void onPrepare();

    void onCompleteDiagnosis(Object... values);

    default void onFailDiagnosis() {
    }
}
