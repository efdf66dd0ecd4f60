package net.quaritor.mobicontrol.toggle;

import com.google.inject.AbstractModule;

/**
 * Injection returns the given instance instead of building a new router.
 */
public class ToggleRouterModule extends AbstractModule {

    private final ToggleRouter toggleRouter;

    public ToggleRouterModule(ToggleRouter toggleRouter){
        this.toggleRouter = toggleRouter;
    }

    @Override
    protected void configure() {
        bind(ToggleRouter.class).toInstance(toggleRouter);
    }
}
