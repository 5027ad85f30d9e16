/*
 * Carries one purchase token into AcknowledgeTask, which reads it unchanged.
 */
package billing;

/**
 * What an acknowledgement needs: the purchase's token.
 */
public class AcknowledgeParams {

    public String purchaseToken;
}
