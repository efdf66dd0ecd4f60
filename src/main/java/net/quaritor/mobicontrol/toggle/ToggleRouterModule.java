/*
 * Registers the router instance built outside the injector and adds ApplyToggleHandler to the
 * ApplyHandlers map under the "toggle" key.
 */
package net.quaritor.mobicontrol.toggle;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.mobicontrol.script.command.ApplyCommandHandler;
import net.quaritor.mobicontrol.script.command.ApplyHandlers;

/**
 * Injection returns the given instance instead of building a new router; "apply toggle" refreshes its toggles.
 */
public class ToggleRouterModule extends AbstractModule {

    private final ToggleRouter toggleRouter;

    public ToggleRouterModule(ToggleRouter toggleRouter){
        this.toggleRouter = toggleRouter;
    }

    @Override
    protected void configure() {
        // Guice still injects members of a toInstance binding, so the router's @Inject setter runs
        // when the injector is created.
        bind(ToggleRouter.class).toInstance(toggleRouter);
        MapBinder.newMapBinder(binder(), String.class, ApplyCommandHandler.class, ApplyHandlers.class)
                .addBinding(ApplyToggleHandler.NAME).to(ApplyToggleHandler.class);
    }
}
