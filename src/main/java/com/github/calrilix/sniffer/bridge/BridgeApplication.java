/*
 * Starts the Spring Boot application, which both test classes boot against an in-memory MongoDB
 * server.
 */
package com.github.calrilix.sniffer.bridge;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class BridgeApplication {

    public static void main(String[] args) {
        SpringApplication.run(BridgeApplication.class, args);
    }

}
