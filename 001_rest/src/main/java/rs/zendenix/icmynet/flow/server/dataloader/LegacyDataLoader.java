package rs.zendenix.icmynet.flow.server.dataloader;

/**
 * Named only as the logger category of DashboardRest.
 */
public class LegacyDataLoader {
}
