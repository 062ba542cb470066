/*
 * Runnable base for pairing tasks; neither constructor stores its argument.
 */
package jp.ralrerio.pairing;

abstract class PairingTaskBase implements Runnable
{
    public PairingTaskBase(PairingThread pairing)
    {

    }

    public PairingTaskBase(PairingCodeCheckThread codeCheck)
    {

    }
}
