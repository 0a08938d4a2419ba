/*
 * Declares a ViewActivity subclass that adds nothing of its own.
 */
package com.talvatia.solutionist.artistry.activity.phone;

import com.talvatia.solutionist.artistry.activity.ViewActivity;

public class BackupPhoneViewActivity extends ViewActivity {

}
