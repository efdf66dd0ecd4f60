package net.quaritor.mobicontrol.multiuser;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.AfWReady;
import net.quaritor.mobicontrol.module.Id;

@Id("multiuser")
@AfWReady
public class DefaultMultiUserModule extends BaseMultiUserModule {

    /**
     * Every injection of McMultiUserManager gets the same single DefaultMultiUserManager instance.
     */
    @Override
    protected void configure() {
        super.configure();
        bind(McMultiUserManager.class)
                .to(DefaultMultiUserManager.class)
                .in(Singleton.class);
    }
}
