/*
 * Feature processor that binds apply, wipe and rollback to message-bus destinations. Each override
 * only adds the subscription and delegates to the base class, which submits the work as an admin
 * task. apply answers post-startup and feature "apply" messages, wipe answers agent wipe, and
 * rollback answers feature "rollback".
 */
package net.quaritor.mobicontrol.processor;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline;

@Subscriber
public abstract class BaseNotifiableFeatureProcessor extends BaseAdminFeatureProcessor {


    protected BaseNotifiableFeatureProcessor(AdminContext adminContext, final ExecutionPipeline executionPipeline) {
        super(adminContext, executionPipeline);
    }

    @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
    @Override
    public void wipe() throws FeatureProcessorException {
        // Behaviour is unchanged from the base class; the override exists to carry the
        // subscription annotation.
        super.wipe();
    }

    @Subscribe({
            @To("net.quaritor.mobicontrol.lifecycle.post_startup"),
            @To(action = "apply", value = "net.quaritor.mobicontrol.feature")
    })
    @Override
    public void apply() throws FeatureProcessorException {
        super.apply();
    }

    @Subscribe(@To(action = "rollback", value = "net.quaritor.mobicontrol.feature"))
    @Override
    public void rollback() throws FeatureProcessorException {
        super.rollback();
    }
}
