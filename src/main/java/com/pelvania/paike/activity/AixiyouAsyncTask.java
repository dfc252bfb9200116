/*
 * Adapts AsyncTask to a template whose background step takes no arguments: subclasses override
 * doInBackground and the optional hooks, and a private inner AsyncTask forwards each callback to
 * them. Each instance wraps exactly one AsyncTask, so execute can succeed only once per object.
 */
package com.pelvania.paike.activity;

import android.os.AsyncTask;

/**
 * 无参数的异步任务，包装 android.os.AsyncTask
 */
public abstract class AixiyouAsyncTask<Progress, Result> {
	private final Task task = new Task();

	private class Task extends AsyncTask<Void, Progress, Result> {
		@Override
		protected void onPreExecute() {
			AixiyouAsyncTask.this.onPreExecute();
		}

		@Override
		protected Result doInBackground(Void... params) {
			return AixiyouAsyncTask.this.doInBackground();
		}

		@Override
		protected void onProgressUpdate(Progress... values) {
			AixiyouAsyncTask.this.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Result result) {
			AixiyouAsyncTask.this.onPostExecute(result);
		}

		/**
		 * This bridge is needed because AsyncTask.publishProgress is protected in another package,
		 * so the outer class cannot call it on task directly.
		 */
		void publish(Progress... values) {
			publishProgress(values);
		}
	}

	/** 在线程池中执行，不阻塞其它 AsyncTask */
	public void execute() {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	protected abstract Result doInBackground();

	protected void onPreExecute() {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPostExecute(Result result) {
	}

	protected void publishProgress(Progress... values) {
		task.publish(values);
	}
}
