// Stands in for the Zendesk Support SDK's SectionItem (zendesk.support).
package zendesk.support;

/**
 * A section of the help centre.
 */
public class SectionItem {
}
