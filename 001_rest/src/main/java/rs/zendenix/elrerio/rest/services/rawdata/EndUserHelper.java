/*
 * Reads end-user mapping data through UserMappingManager: the IP addresses a user held within a
 * time range, the list of domains, and the usernames of one domain. A failed query is logged, and
 * the caller gets the list as it stood when the failure happened.
 */
package rs.zendenix.elrerio.rest.services.rawdata;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.zendenix.icmynet.common.address.IPAddress;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.netflow.UserMappingManager;

/**
 * Each method opens its own EntityManager, reads inside a transaction, then commits the
 * transaction if it is still active (rolls it back if it is rollback-only) and closes the manager
 * in finally.
 */
public class EndUserHelper {

    private static Logger logger = LogManager.getLogger(EndUserHelper.class);

    /**
     * Addresses come back in their toString form. If the loop fails part-way, the addresses
     * already added are still returned.
     */
    public List<String> getUserIPs(String username, String domain, Date startTime, Date endTime) {
        EntityManager em = null;

        ArrayList<String> resultList = new ArrayList<String>();
        try {
            // Get em from emfInstance
            em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
            UserMappingManager manager = new UserMappingManager();
            // The manager is given the same EntityManager whose transaction begins below.
            manager.setEm(em);

            // Begin transaction
            em.getTransaction().begin();
            List<IPAddress> userIpAddresses = manager.getActiveIpAddresses(username, domain, startTime, endTime);

            for (IPAddress ip : userIpAddresses) {
                resultList.add(ip.toString());
            }

        } catch (Exception e) {
            logger.error("Error getting user ips", e);
            // Returning here still runs the finally block, so the transaction is ended and the
            // manager closed before the partial list reaches the caller.
            return resultList;
        } finally {
            // This check covers both paths: a transaction still active is committed, or rolled back
            // when a failed query marked it rollback-only, so the close below still runs.
            if (em != null && em.getTransaction().isActive()) {
                if (em.getTransaction().getRollbackOnly())
                    em.getTransaction().rollback();
                else
                    em.getTransaction().commit();
            }
            // Closing comes after the transaction is ended. em is still null only when getting the
            // factory or creating the manager threw.
            if (em != null && em.isOpen()) {
                em.close();
            }
        }

        return resultList;
    }

    public List<String> getDomains() {

        EntityManager em = null;

        List<String> resultList = new ArrayList<String>();
        try {
            // Get em from emfInstance
            em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
            UserMappingManager manager = new UserMappingManager();
            manager.setEm(em);

            // Begin transaction
            em.getTransaction().begin();
            // The manager's list replaces the empty default, so if getAllDomains returns null,
            // this method returns null.
            resultList = manager.getAllDomains();

        } catch (Exception e) {
            logger.error("Error getting user domains", e);
            return resultList;
        } finally {
            if (em != null && em.getTransaction().isActive()) {
                if (em.getTransaction().getRollbackOnly())
                    em.getTransaction().rollback();
                else
                    em.getTransaction().commit();
            }
            if (em != null && em.isOpen()) {
                em.close();
            }
        }

        return resultList;
    }

    public List<String> getAllUsernamesForDomain(String domain) {

        EntityManager em = null;

        List<String> resultList = new ArrayList<String>();
        try {
            // Get em from emfInstance
            em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
            UserMappingManager manager = new UserMappingManager();
            manager.setEm(em);

            // Begin transaction
            em.getTransaction().begin();
            // The domain is passed through unchecked. A failure before this assignment returns the
            // empty list created above.
            resultList = manager.getAllUsernamesForDomain(domain);

        } catch (Exception e) {
            logger.error("Error getting usernames", e);
            return resultList;
        } finally {
            if (em != null && em.getTransaction().isActive()) {
                if (em.getTransaction().getRollbackOnly())
                    em.getTransaction().rollback();
                else
                    em.getTransaction().commit();
            }
            if (em != null && em.isOpen()) {
                em.close();
            }
        }

        return resultList;
    }
}
