package unnamed;

/**
 * The switches in config/flags.properties that stop a version of the application which is no
 * longer supported.
 */
public enum Switch
{
  MAIN_SWITCH,
  GEN_SWITCH
}
