package com.meltano.process.service.flowPort;

/**
 * Names the log category of the order-port messages (TextEnumerationEnginee logs its CBSS line
 * errors under it).
 */
public class OrderPort {

}
