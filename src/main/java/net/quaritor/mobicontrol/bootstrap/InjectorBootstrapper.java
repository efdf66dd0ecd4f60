/*
 * Builds a Guice Injector once in the background and lets callers block for it or receive it
 * through a callback. initializeInjectorAsync must be called exactly once before getInjectorSync,
 * getInjectorAsync or isDone, because each of them reads the stored future. The init callback runs
 * on the executor thread once the provider returns. A provider or callback failure reaches later
 * waiters as an IllegalStateException.
 */
package net.quaritor.mobicontrol.bootstrap;

import com.google.inject.Injector;
import com.google.inject.Provider;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import net.quaritor.mobicontrol.util.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InjectorBootstrapper {
	private static final Logger LOGGER = LoggerFactory.getLogger( InjectorBootstrapper.class);
	
	private final ExecutorService executor;
	
	/**
	 * Set as soon as the provider returns, before the init callback runs. It can therefore be true
	 * while isDone is still false.
	 */
	private final AtomicBoolean isInjectorInitialized = new AtomicBoolean();
	
	private Future<Injector> injectorFuture;
	
	public InjectorBootstrapper( ExecutorService executor ) {
		Assert.notNull(executor, "executor parameter can't be null.");
		this.executor = executor;
	}
	
	public static InjectorBootstrapper createDefault() {
		// One worker thread named "injector" runs tasks in submission order.
		return new InjectorBootstrapper(Executors.newSingleThreadExecutor(r -> {
        	return new Thread(r, "injector");
        } ));
	}
		
	/**
	 * Requires initializeInjectorAsync to have run, since it reads the future directly.
	 */
	public boolean isDone() {
		return this.injectorFuture.isDone();
	}
	
	public boolean isInjectorInitialized() {
		return this.isInjectorInitialized.get();
	}
	
	public void waitForInjector() {
		getInjectorSync();
	}

	public Injector getInjectorSync() {
		Assert.state(injectorFuture != null, "injectorFuture != null");
		
		Injector injector = null;
		try {
			// Blocks until the task finishes. On interruption, the interrupt flag is restored
			// before wrapping.
			injector = injectorFuture.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e);
        }
		return injector;
	}
	
	public void getInjectorAsync( final InjectorCallback callback ) {
		Assert.notNull(callback, "callback parameter can't be null.");
		Assert.state(injectorFuture != null, "injectorFuture != null");
		
		// Uses the same executor, so with the default single thread this task starts only after
		// initialization has finished.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Injector injector = getInjectorSync();
				callback.onInjector(injector);
			}
		});
	}
	
	public void initializeInjectorAsync( final Provider<Injector> injectorProvider, final InjectorCallback injectorCallback ) {
		Assert.notNull(injectorProvider, "injectorProvider parameter can't be null.");
		Assert.notNull(injectorCallback, "injectorCallback parameter can't be null.");
		Assert.state(injectorFuture == null, "injectorFuture == null");
		injectorFuture = executor.submit(new Callable<Injector>() {
			
			@Override
			public Injector call() {
				try {
					long start = System.currentTimeMillis();
					LOGGER.info("begin {}", start);
					Injector injector = injectorProvider.get();
					isInjectorInitialized.set(true);
					// start is reused to hold the elapsed milliseconds, for example 1500 if
					// building took 1.5 s.
					start = System.currentTimeMillis() - start;
					LOGGER.info("end {}", start);
					
					injectorCallback.onInjector(injector);
					return injector;
				} catch (Exception e) {
					LOGGER.error("fatal injection error {}", e.getClass());
					LOGGER.error("Failure: {}", e.getMessage());
					LOGGER.error("Failure", e);
					throw new IllegalStateException(e);
				}
			}
		});
	}
}
