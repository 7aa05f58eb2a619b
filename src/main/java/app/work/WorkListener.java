/*
 * Callbacks for when a named task starts and when it finishes with a result.
 */
package app.work;

import androidx.work.l_2;

public interface WorkListener {

	void onTaskStarted (String task); 
	
	void onTaskFinished (String task, l_2 result);

}
