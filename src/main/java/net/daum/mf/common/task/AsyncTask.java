package net.daum.mf.common.task;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 비동기 처리를 담당하는 클래스입니다. 작업 장소는 UI 메인 스레드이므로 생성 및 조작은 모두 UI 메인 스레드에서
 * 동작해야 합니다.
 */
public class AsyncTask<Params, Progress, Result> {

	/*
	 * 백그라운드에서 doInBackground 메소드를 처리하는 스레드 풀입니다.
	 * 스레드 풀에 새로 보내는 작업에 대한 규칙은 다음과 같습니다.
	 * 1. 기본 스레드는 5개입니다.
	 * 2. 모든 스레드가 작업중일 때는 새로운 스레드를 추가합니다 (최대 128개 까지). 작업은 큐에 쌓이지 않습니다.
	 * 3. 1초의 시간을 줍니다. (기본 개수를 넘는 안쓰는 스레드는 1초 후에 소멸됩니다)
	 * 4. 프로세스에서 사용할 수 있는 스레드의 최대 개수는 128개입니다. 128개를 넘어가면 예외가 발생합니다.
	 */
	private static final BlockingQueue<Runnable> poolWorkQueue = new SynchronousQueue<Runnable>();
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadNumber = new AtomicInteger(1);

		@Override
		public final Thread newThread(Runnable r) {
			return new Thread(r, "DaumAsyncTask #" + this.threadNumber.getAndIncrement());
		}
	};
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS, poolWorkQueue, threadFactory);
	private static final InternalHandler handler = new InternalHandler();

	/*
	 * 스레드 프라이어리티 기본값은 THREAD_PRIORITY_BACKGROUND 프라이어리티 입니다.
	 * setThreadPriority() 로 변경할 수 있습니다.
	 */
	protected int threadPriority = Process.THREAD_PRIORITY_BACKGROUND;

	/**
	 * 작업의 상태를 정의합니다.
	 */
	public enum Status{
		PENDING,
		RUNNING,
		FINISHED,
	}
	private volatile Status status = Status.PENDING;

	/**
	 * 현재 작업의 상태를 얻습니다.
	 */
	public final Status getStatus() {
		return this.status;
	}

	/**
	 * 현재 작업이 명시적으로 취소되었는지 여부를 알려줍니다.
	 * @return  작업이 취소되었다면 true, 아니면 false 를 리턴합니다.
	 */
	public final boolean isCancelled() {
		return this.future.isCancelled();
	}

	/**
	 * 작업과 작업이 포함하는 스레드의 실행을 취소합니다.
	 * @param mayInterruptIfRunning  스레드에 인터럽트(interrupt)를 걸것인지 여부입니다.
	 * @return 작업을 성공적으로 취소했다면 true, 아니면 false 를 리턴합니다.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		return this.future.cancel(mayInterruptIfRunning);
	}

	/**
	 * 작업 스레드에 걸 우선 순위 레벨을 알려 줍니다.
	 * 기본 값은 THREAD_PRIORITY_BACKGROUND = 10 입니다.
	 * @return 스레드의 우선 순위 레벨을 리턴합니다.
	 */
	public int getThreadPriority() {
		return this.threadPriority;
	}

	/**
	 * 스레드의 우선 순위 레벨을 변경합니다.
	 * @param priority  새로 변경할 우선 순위 레벨입니다.
	 */
	public void setThreadPriority(int priority) {
		this.threadPriority = priority;
	}

	/**
	 * 작업이 끝나기를 기다립니다. 작업이 끝나지 않는다면 끝날 때까지 차단(blocking)됩니다.
	 * @return 작업에 대한 doInBackground() 실행 결과값을 리턴합니다.
	 * @throws InterruptedException  작업 스레드가 인터럽트 될 경우
	 * @throws ExecutionException    작업 스레드가 예외를 내고 종료되었을 경우
	 */
	public final Result get() throws InterruptedException, ExecutionException {
		return this.future.get();
	}

	/**
	 * 일정 시간 동안 작업이 끝나기를 기다립니다. 작업이 끝나지 않는다면 끝날 때까지 차단(blocking)됩니다.
	 * 만일 지정한 시간 안에 작업이 끝나지 않을 경우 TimeoutException 을 냅니다.
	 * @param timeout  타임 아웃 시간 (시간 기준은 두번째 인자인 unit 에서 정할 수 있습니다)
	 * @param unit     타임 아웃의 시간 단위
	 * @return 작업에 대한 doInBackground() 실행 결과값을 리턴합니다.
	 * @throws InterruptedException  작업 스레드가 인터럽트 될 경우
	 * @throws ExecutionException    작업 스레드가 예외를 내고 종료되었을 경우
	 * @throws TimeoutException      타임 아웃이 너무 작아서 작업이 끝나지 않는 경우
	 */
	public final Result get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return this.future.get(timeout, unit);
	}

	/**
	 * 작업을 말 그대로 실행합니다. 여기서 넘버링 된 함수 호출 스택은 다음과 같습니다.
	 *
	 * <pre>
	 * 1. onPreExecute()
	 * 2. doInBackground()
	 * 3. onPostExecute()
	 * 4. cancel() 을 호출하여 작업을 취소한 경우: onCancelled()
	 * 5. doInBackground() 에서 protected 타입의 publishProgress() 함수를 호출한 경우: onProgressUpdate()
	 * </pre>
	 *
	 * @param params  doInBackground() 에서 사용될 매개 변수를 지정합니다.
	 * @return 이 작업 객체를 리턴합니다.
	 */
	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		if ( this.status != Status.PENDING ) {
			switch ( this.status ) {
				case RUNNING:
					throw new IllegalStateException("Cannot execute task: the task is already running.");
				case FINISHED:
					throw new IllegalStateException(
							"Cannot execute task: the task has already been executed (a task can be executed only once)");
				default:
					break;
			}
		}

		this.status = Status.RUNNING;
		this.onPreExecute();
		this.worker.params = params;
		executor.execute(this.future);

		return this;
	}

	/**
	 * 호출할 경우 onProgressUpdate() 메서드가 호출되며 작업 진행 상황을 보고할 수 있습니다.
	 * @param values  진행 상태를 표시할 객체입니다.
	 */
	protected final void publishProgress(Progress... values) {
		handler.obtainMessage(InternalHandler.MESSAGE_ONPROGRESS, new TaskMessage(this, values)).sendToTarget();
	}

	// execute() 에서 doInBackground() 이전에 호출됩니다.
	protected void onPreExecute() {
	}

	// 실제 백그라운드 작업을 수행합니다.
	protected Result doInBackground(Params... params) {
		return null;
	}

	// doInBackground() 에서 실행한 후 그 결과를 처리합니다.
	protected void onPostExecute(Result result) {
	}

	// doInBackground() 호출 중에 백그라운드 작업의 진행 상황을 표시합니다.
	protected void onProgressUpdate(Progress... values) {
	}

	// 백그라운드 스레드에게 취소 시그널이 왔을 때 그 결과를 처리합니다.
	protected void onCancelled() {
	}

	// AsyncTask 정적 메서드
	/**
	 * 스레드 풀 스레드에 작업(Runnable)을 집어 넣습니다.
	 * 스레드 풀에 임의의 Runnable 을 넣을 수 있게 합니다.
	 * @param command 일반적인 Runnable 인터페이스입니다.
	 */
	public static void execute(Runnable command) {
		executor.execute(command);
	}

	/**
	 * AsyncTask 로 동작중인 모든 스레드에 종료를 요청합니다.
	 */
	public static void shutdownAll() {
		if ( threadFactory != null && executor != null && executor.getActiveCount() > 0 ) {
			try {
				executor.shutdown();
				if ( !executor.awaitTermination(5, TimeUnit.SECONDS) ) {
					executor.shutdownNow();
					executor.awaitTermination(5, TimeUnit.SECONDS);
				}
			}
			catch ( InterruptedException ie ) {
				executor.shutdownNow();
				Thread.currentThread().interrupt();
			}
		}
	}

	// 비동기 작업의 핵심 멤버변수

	final static class TaskMessage<Data> {
		final AsyncTask task;
		final Data[] data;

		TaskMessage(AsyncTask task, Data... data) {
			this.task = task;
			this.data = data;
		}
	}

	static final class InternalHandler extends Handler {
		private static final int MESSAGE_POST_RESULT = 1;
		private static final int MESSAGE_ONPROGRESS = 2;
		private static final int MESSAGE_CANCELLED = 3;

		@SuppressWarnings("unchecked")
		@Override
		public final void handleMessage(Message msg) {
			TaskMessage result = (TaskMessage)msg.obj;
			switch (msg.what) {
			case MESSAGE_POST_RESULT:
				// doInBackground 작업이 끝났을 때 호출됩니다. (정상적 종료)
				result.task.onPostExecute( result.task.isCancelled() ? null : result.data[0] );
				result.task.status = Status.FINISHED;
				break;
			case MESSAGE_ONPROGRESS:
				result.task.onProgressUpdate(result.data);
				break;
			case MESSAGE_CANCELLED:
				// task.cancel() 이 수행된 뒤에 호출됩니다. (예외적 종료)
				result.task.onCancelled();
				break;
			default:
				break;
			}
		}
	}

	/** worker 의 call() 에서 사용될 구조체입니다. (UI 메인 스레드에서 쓰는 구조체) */
	abstract static class WorkerCallable<Params, Result> implements Callable<Result> {
		Params[] params;
	}
	private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
		/* WorkerCallable 구현체 */
		@Override
		public final Result call() throws Exception {
			Process.setThreadPriority(threadPriority);
			return AsyncTask.this.doInBackground(this.params);
		}
	};

	/** executor 의 스레드로 작업을 전달하기 위해 사용되는 객체입니다. (UI 메인 & 워커 스레드 공동 사용 구조체) */
	private final FutureTask<Result> future = new FutureTask<Result>(this.worker) {
		/* doInBackground() 수행이 끝난 뒤에 호출됩니다. */
		@Override
		protected final void done() {
			Result result = null;
			try {
				result = this.get();
			} catch (InterruptedException e) {
				result = null;
			} catch (ExecutionException e) {
				throw new RuntimeException("An error occured while executing doInBackground()",e.getCause());
			} catch (CancellationException e) {
				handler.obtainMessage(InternalHandler.MESSAGE_CANCELLED, new TaskMessage(AsyncTask.this, (Object[]) null)).sendToTarget();
				return;
			} catch (Throwable t) {
				throw new RuntimeException("An error occured while executing doInBackground()",t);
			}
			handler.obtainMessage(InternalHandler.MESSAGE_POST_RESULT, new TaskMessage(AsyncTask.this, result)).sendToTarget();
		}
	};
}
