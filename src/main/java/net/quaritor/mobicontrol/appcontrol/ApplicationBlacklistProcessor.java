/*
 * Reacts to message-bus events by queueing blacklist jobs on an execution pipeline, each wrapped
 * in an AdminTask with the shared admin context. Startup, feature apply and lockdown finish
 * re-apply the settings. Feature rollback and agent wipe roll back with the null container
 * constant, and only wipe passes true as the last flag. A single package can also be refreshed on
 * request. The apply, rollback and refresh logic is inherited, and these methods only decide when
 * it is queued and with which action string.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.container.Container;
import net.quaritor.mobicontrol.container.ContainerManager;
import net.quaritor.mobicontrol.lockdown.LockdownRestrictionsService;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;
import net.quaritor.mobicontrol.processor.FeatureProcessorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class ApplicationBlacklistProcessor extends BaseContainerAwareAppControlProcessor {
    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationBlacklistProcessor.class);

    /**
     * Names the null container argument that rollback and wipe give to rollbackWithSettings, so
     * those calls read as covering all containers.
     */
    private static final Container ALL_CONTAINERS = null;

    private final AdminContext context;
    private final ExecutionPipeline executionPipeline;

    @Inject
    public ApplicationBlacklistProcessor(
            final ApplicationControlSettingsStorage settingsStorage,
            final ContainerManager containerManager,
            final AdminContext context,
            final AdminModeManager adminModeManager,
            final ExecutionPipeline executionPipeline,
            final LockdownRestrictionsService lockdownRestrictionsService) {
        super(settingsStorage, lockdownRestrictionsService, containerManager, adminModeManager);
        this.context = context;
        this.executionPipeline = executionPipeline;
    }

    public ExecutionPipeline getExecutionPipeline() {
        return executionPipeline;
    }

    /**
     * Subscribed to both post-startup and feature apply messages. Either one queues the same job,
     * and the job passes the same action string and a null second argument.
     */
    @Override
    @Subscribe({
            @To(value = "net.quaritor.mobicontrol.lifecycle.post_startup"),
            @To(value = "net.quaritor.mobicontrol.feature", action = "apply")
    })
    public void apply() {
        executionPipeline.submit(new AdminTask(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                applyWithSettings("net.quaritor.mobicontrol.feature.apply", null);
            }
        }, context));
    }

    /**
     * Differs from wipe only in the action string and the final boolean, which is false here and
     * true in wipe.
     */
    @Override
    @Subscribe(@To(value = "net.quaritor.mobicontrol.feature", action = "rollback"))
    public void rollback() throws FeatureProcessorException {
        executionPipeline.submit(new AdminTask(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                rollbackWithSettings("net.quaritor.mobicontrol.feature.rollback", ALL_CONTAINERS, false);
            }
        }, context));
    }

    @Override
    @Subscribe(@To(value = "net.quaritor.mobicontrol.agentWipe"))
    public void wipe() throws FeatureProcessorException {
        executionPipeline.submit(new AdminTask(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                rollbackWithSettings("net.quaritor.mobicontrol.agentWipe", ALL_CONTAINERS, true);
            }
        }, context));
    }

	/**
	 * Re-applies settings after lockdown ends.
	 */
	@Subscribe(@To(value = "net.quaritor.mobicontrol.lockdown", action = "finish"))
	public void onLockdownFinished() {
		executionPipeline.submit(new AdminTask(new SimpleTask<Void, MobiControlException>() {
			@Override
			protected void executeInternal() {
				// Admin mode is checked inside the queued task, not when the message arrives, so
				// the skip reflects the mode at the moment the job runs.
				if (getAdminModeManager().isAdminMode()) {
					LOGGER.warn("Reapplying ARC skipped as agent is in admin mode");
					return;
				}

				LOGGER.warn("Reapplying ARC post lockdown finish");
				applyWithSettings("net.quaritor.mobicontrol.lockdown.finish", null);
			}
        }, context));
    }

    /**
     * Refreshes the blacklist state of a single package.
     *
     * @param packageName name of the package to refresh the state.
     */
    public void refreshBlacklistForPackage(final String packageName) {
        // Has no message subscription, so callers invoke it directly with a package name. The work
        // still goes through the same pipeline and admin context as the other jobs.
        executionPipeline.submit(new AdminTask(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                LOGGER.debug("refreshing blacklist for {}", packageName);
                refreshForPackage(packageName);
            }
        }, context));
    }
}
