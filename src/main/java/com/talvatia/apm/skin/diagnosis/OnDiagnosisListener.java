package com.talvatia.apm.skin.diagnosis;

/**
 * Told by a diagnosis task when it starts and when its result values are ready.
 */
public interface OnDiagnosisListener {
    void onPrepare();

    void onCompleteDiagnosis(Object... values);
}
