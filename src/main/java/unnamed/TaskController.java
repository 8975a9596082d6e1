/*
 * Holds a list of tasks, an enabled flag and one optional listener, while subclasses supply
 * execute. The copy-on-write list lets cancelAll iterate over a snapshot even while tasks are
 * added or removed.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class TaskController {
	public final CopyOnWriteArrayList<Task> tasks;
	public boolean enabled;
	public TaskListener<TaskEvent> listener;

	public TaskController(boolean isEnabled) {
		this.enabled = isEnabled;
		this.tasks = new CopyOnWriteArrayList<Task>();
	}

	public final void addTask(Task task) {
		// getClass() only forces a NullPointerException for a null argument, here and in the other
		// methods that call it.
		task.getClass();
		this.tasks.add(task);
	}
	
	public final TaskListener<TaskEvent> getListener() {
		return this.listener;
	}

	public void onInit() { }

	public void onAttached(Owner owner) {
		owner.getClass();
	}

	public void onDetached(Owner owner) {
		owner.getClass();
	}

	public abstract void execute(); 
	
	public final boolean isEnabled() {
		return this.enabled;
	}
	
	public final void cancelAll() {
		for (Task t: this.tasks)
			t.cancel();
	}
	
	public final void removeTask(Task task) {
		task.getClass();
		this.tasks.remove(task);
	}
	
	/**
	 * The listener is notified on every call, even when the value is unchanged.
	 */
	public final void setEnabled(boolean value) {
		this.enabled = value;
		if (this.listener != null)
			this.listener.onEnabledChanged();
	}
	
	public final void setListener(TaskListener<TaskEvent> listener) {
		this.listener = listener;
	}

}
