package com.ericsson.pps.diameter.api.scap;

/**
 * This class provides the methods that are necessary to
 * generate and to read the cost information AVP.
 */
public class CostInformation
{
   /**
    * Zero until set by the constructor or a setter; no range or sign check is made on the cost.
    */
   private double costM = 0;           // cost
   /**
    * Stored as a plain int; nothing here checks it against a currency list, so any value passes
    * through.
    */
   private int currencyCodeM = 0;      // currency code
   
   /**
    * Create a new CostInformation object with the provided data.
    *
    * @param cost The cost
    * @param currencyCode The currency code
    */
   public CostInformation(double cost, int currencyCode)
   {
      // Taken as given; a negative or zero cost is kept unchanged.
      costM = cost;
      currencyCodeM = currencyCode;
   }

   /**
    * Get the value of Cost.
    *
    * @return Value of Cost.
    */
   public double getCost()
   {
      return costM;
   }

   /**
    * Set the value of Cost.
    *
    * @param v Value to assign to Cost.
    */
   public void setCost(double  v)
   {
      this.costM = v;
   }

   /**
    * Get the value of CurrencyCode.
    *
    * @return Value of CurrencyCode.
    */
   public int getCurrencyCode()
   {
      return currencyCodeM;
   }

   /**
    * Set the value of CurrencyCode.
    *
    * @param v Value to assign to CurrencyCode.
    */
   public void setCurrencyCode(int  v)
   {
      this.currencyCodeM = v;
   }

}
