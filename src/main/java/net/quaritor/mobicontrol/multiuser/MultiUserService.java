package net.quaritor.mobicontrol.multiuser;

/**
 * The multi-user service that BaseMultiUserModule binds; nothing in the agent calls a member of it yet.
 */
public class MultiUserService {
}
