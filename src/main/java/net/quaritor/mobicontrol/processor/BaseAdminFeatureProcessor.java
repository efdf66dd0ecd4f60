package net.quaritor.mobicontrol.processor;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.admin.AdminTask;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;
import net.quaritor.mobicontrol.pipeline.SimpleTask;

/**
 * apply, wipe and rollback do not call the hooks directly: each wraps its do* hook in an AdminTask
 * and submits it to the execution pipeline.
 */
public abstract class BaseAdminFeatureProcessor implements FeatureProcessor {

    private final AdminContext adminContext;
    private final ExecutionPipeline executionPipeline;

    protected BaseAdminFeatureProcessor(final AdminContext adminContext, final ExecutionPipeline executionPipeline) {
        this.adminContext = adminContext;
        this.executionPipeline = executionPipeline;
    }

    @Override
    public void apply() throws FeatureProcessorException {
        // The task may throw MobiControlException, which covers the FeatureProcessorException
        // declared by the hooks.
        SimpleTask<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                doApply();
            }
        };

        // Goes through getAdminContext() rather than the field, so a subclass overriding it
        // changes the context used here.
        executionPipeline.submit(new AdminTask(task, getAdminContext()));
    }

    @Override
    public void wipe() throws FeatureProcessorException {
        SimpleTask<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                doWipe();
            }
        };
        executionPipeline.submit(new AdminTask(task, getAdminContext()));
    }

    @Override
    public void rollback() throws FeatureProcessorException {
        SimpleTask<Void, MobiControlException> task = new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() throws MobiControlException {
                doRollback();
            }
        };
        executionPipeline.submit(new AdminTask(task, getAdminContext()));
    }

    protected AdminContext getAdminContext() {
        return adminContext;
    }

    protected ExecutionPipeline getExecutionPipeline() {
        return executionPipeline;
    }

    /**
     * Entry point to perform specific feature installation. The method is wrapped into the
     * required task and executed within the Admin context.
     *
     * @throws FeatureProcessorException
     */
    protected abstract void doApply() throws FeatureProcessorException;

    /**
     * Entry point to perform specific feature de-installation. The method is wrapped into the
     * required task and executed within the Admin context.
     *
     * @throws FeatureProcessorException
     */
    protected abstract void doWipe() throws FeatureProcessorException;

    /**
     * Entry point to roll back the specific feature payload (if any).
     * The method is wrapped into the required task and executed within the Admin context.
     *
     * @throws FeatureProcessorException
     */
    protected abstract void doRollback() throws FeatureProcessorException;
}
