package com.lanveto.utilities.java.logtools;

import java.util.concurrent.ThreadFactory;

/**
 * Gives every thread the same name. The threads are daemon threads, so a program that logs can
 * still end.
 */
public class NamedThreadFactory implements ThreadFactory
{
   private final String name;

   public NamedThreadFactory(String name)
   {
      this.name = name;
   }

   @Override
   public Thread newThread(Runnable runnable)
   {
      Thread thread = new Thread(runnable, name);
      thread.setDaemon(true);
      return thread;
   }
}
